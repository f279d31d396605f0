package pdc.utils;

/**
    Responsible for maintaining offsets into 
    a circular buffer.

    A CircularBufferMgr always returns an offset and does not
    actually operate on the buffer itself.
**/

public class CircularBufferMgr {


    // These primitive pointers point to the array offsets
    // and not to an entry count.
    // They have values in the range 0 <= ptr < _window
    protected  int _start = -1;
    protected  int _window;
    /**
     * _end is the offset the next append will use. A full buffer has _start equal to _end, so full
     * and empty are told apart by _start being -1, not by comparing the two.
     */
    protected int _end = 0;
    
    /**
        Create a new buffer manager for specified window.
    **/
    public CircularBufferMgr( int window ) {
        _window = window;
    }

    /**
        Resizing the buffer window is not supported; this only
        prints a notice.
    **/
    public void checkWindowSize( int window ) {
        System.out.println("CircularBufferMgr.resize not yet implemented");
    }
    

    /**
        Return the offset of the first element in the buffer.
    **/
    protected int getStartOffset() { return _start; }

    /**
        Given an offset into the array, return the next 
        offset, wrapping around to the start of the array.
    **/
    public int getNextOffset( int offset ) {
        // Assumes 0 <= offset < _window. Offset _window - 1 wraps to 0.
        int r = offset + 1;
        return r >= _window ? 0: r;
    }
    /**
     * Offset of the newest element, the slot just before _end, or -1 when empty. With _end at 0 it
     * is _window - 1.
     */
    public int getLastOffset() {
        int rval = -1;
        if( !isEmpty() ) {
            rval = _end - 1;
            if( rval < 0 ) rval = _window - 1;
        }
        return rval;
    }

    /**
     * Offset of the oldest element; -1 while empty.
     */
    public int getFirstOffset() { return _start; }


    /**
        Return an array of array offsets.  The array offsets are returned
        in order (depending on the offset of the start of the buffer).
    **/
    public int[] getIndex() {
        int[] idx = null;
        if( !isEmpty() ) {
            int len = getSize();
            int ofs = _start;
            idx = new int[len];
            for( int i = 0; i < len; i++ ) {
                idx[i] = ofs;
                ofs = getNextOffset( ofs );
            }
        }
        return idx;
    }

    /**
        Get the "length" of the contiguous array, as if the
        head always appeared at the beginning of the array.
        The size is 0  <= size <= window.
    **/
    public int getSize() {
        int l = -1;
        if( isEmpty() ) l = 0;
        else {
            // When full, _end equals _start, so the difference is 0 and becomes _window. Example:
            // window 10, _start 7, _end 3 gives 3 - 7 + 10 = 6.
            l = _end - _start;
            if( l <= 0 ) l += _window;
        }
        return l;
    }


    public boolean isEmpty() { return _start < 0; }

    public boolean isFull() { return _start == _end; }


    /**
        Update the buffer tracking for an append operation.
        Return the offset for the new element.
    **/
    public int manageAppend() {

        // Must be read before _end moves. Full means _start == _end now, and after the increment
        // the two differ.
        boolean full = isFull();

        int l = _end++;
        if( _end >= _window ) _end = 0;

        // First append: _end started at 0, so the element just placed at offset 0 is the oldest.
        if( isEmpty() ) _start = 0;

        if( full ) {
            // The returned slot held the oldest element and is overwritten, so the oldest is now
            // the next slot, which is the new _end.
            _start = _end;
        }

        return l;
    }



    /**
     * Self-test with a window of 10. It stops at the first failing check.
     */
    public static void main( String[] args ) {

        int bufwindow = 10;
        CircularBufferMgr m = new CircularBufferMgr( bufwindow );

        String name = "startup";
        if( testState( m, name, 0, -1, 0 )) return;

        System.out.println( name + " passed");

        // Add the first element.
        int ofs = m.manageAppend();
        name = "one append";
        if( testState( m, name, 1, 0, 1 )) return;

        // the first append returns offset 0
        if( ofs != 0 ) {
            System.out.println( "Expected first offset to be 0, but it was " + ofs );
            return;
        }
        System.out.println( name + " passed");

        // Now, we fill the buffer up
        for( int i = 1; i < bufwindow; i++ ) {
            ofs = m.manageAppend();
        }

        // at this point, 
        // _start is 0
        // _end is 0 (wrapped around)
        name = "fill up";
        if( testState( m, name, bufwindow, 0, 0 )) return;

        if( ofs != bufwindow - 1 ) {
            System.out.println( "Expected the \"fill up\" last append to return ofs "
                    + (bufwindow-1) + ", but it returned " + ofs );
            return;
        }

        if( m.getNextOffset( ofs ) != 0 ) {
            System.out.println( name + " failed getNextOffset" );
            return;
        }
        System.out.println( name + " passed");

        // now, we want to rewind by 1, and we do this by
        // appending one element less than the window size
        for( int i = 0; i < (bufwindow-1); i++ ) {
            ofs = m.manageAppend();
        }
        // now the offsets should be
        // _start is _window - 1
        // _end   is _window - 1
        name = "check start pointer";
        if( testState( m, name, bufwindow, bufwindow - 1, bufwindow - 1 )) return;

        if( ofs != (bufwindow-2) ) {
            System.out.println( "expeced \"check start pointer\" last offset to be " 
                    + (bufwindow-2) + ", but it was " + ofs );
            return;
        }

        if( m.getNextOffset( ofs ) != (bufwindow-1) ) {
            System.out.println( name + " failed getNextOffset" );
            return;
        }
        System.out.println( name + " passed");

        // now, we want to see the sequence of offsets
        int[] testofs = new int[bufwindow];
        // Expected order from the oldest: 9, then 0 through 8.
        testofs[0] = bufwindow - 1;
        for( int i = 1; i < bufwindow; i++ ) {
            testofs[i] = i - 1;
        }
        ofs = m.getStartOffset();
        for( int i = 0; i < bufwindow; i++ ) {
            if( ofs != testofs[i] ) {
                System.out.println( "getNextOffset did not return the correct sequence: "
                        + "ofs=" + ofs + ", i=" + i );
                return;
            }
            ofs = m.getNextOffset( ofs );
        }

        System.out.println( "passed" );
    }


    /**
     * Returns true when any check fails, so the caller can stop. Reads _start and _end directly
     * instead of using the accessors.
     */
    protected static boolean testState( CircularBufferMgr m, String name, int expectedSize,
            int expectedStart, int expectedEnd )
    {
        boolean r = false;
        boolean expectFull = expectedSize == m._window;
        boolean expectEmpty = expectedSize == 0;
        if( expectedSize != m.getSize() ) {
            System.out.println( name + ": failed, getLength() is not as expected" );
            r = true;
        }
        if( expectFull != m.isFull() ) {
            System.out.println( name + ": failed.  isFull() is wrong" );
            r = true;
        }
        if( expectEmpty != m.isEmpty() ) {
            System.out.println( name + ": failed.  isEmpty() is wrong" );
            r = true;
        }
        if( expectedStart != m._start ) {
            StringBuffer sb = new StringBuffer();
            sb.append( name );
            sb.append(": failed.  Expected _start to be " );
            sb.append( expectedStart );
            sb.append( ", but it was " );
            sb.append( m._start );
            System.out.println( sb.toString() );
            r = true;
        }
        if( expectedEnd != m._end ) {
            StringBuffer sb = new StringBuffer();
            sb.append( name );
            sb.append(": failed.  Expected _end to be " );
            sb.append( expectedEnd );
            sb.append( ", but it was " );
            sb.append( m._end );
            System.out.println( sb.toString() );
            r = true;
        }
        return r;
    }
}
