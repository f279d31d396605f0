package pdc.cds;

/**
 * A shared, named factory and the count of its users.
 */
public class TrackFactory
{
   private CDSFactory _factory;
   private int _references = 0;

   public TrackFactory(CDSFactory f)
   {
      _factory = f;
   }

   public CDSFactory getFactory()
   {
      return _factory;
   }

   public void addReference()
   {
      _references++;
   }

   /**
    * @return true when the last user is gone
    */
   public boolean removeReference()
   {
      _references--;
      return _references <= 0;
   }
}
