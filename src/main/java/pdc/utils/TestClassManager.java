/*
 * Finds test classes by listing the .class files in the file-system directory of each registered
 * package and loading each by name. It keeps an instance of each concrete class that implements
 * TestClassInterface, directly or through a superclass, whose isRunnable returns true, and then
 * offers a numbered console menu to run them. addTestPackage fills _tdef and must come before
 * runInteractive, which calls loadTests to turn those entries into instances in _tests. main
 * registers pdc.cds.test and starts the interactive session.
 */
package pdc.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Iterator;

import pdc.cds.CDSFactoryMonitor;

/*****
*  maintains a list of classes in a packages that implement TestClassInterface
 *
 */
public class TestClassManager
{
   /**
    * Test instances built by loadTests; a HashSet, so the menu order follows its iteration order,
    * not file order.
    */
   protected HashSet _tests = new HashSet();
   /**
    * One TestClass entry per addTestPackage call; loadTests reads these to find where to look.
    */
   protected HashSet _tdef = new HashSet();

   
   /**
    * Pairs a package's directory on disk with its dotted name, so a file name can be turned back
    * into a class name.
    */
   protected class TestClass
   {
      String _path;
      String _pkgname;
   }

   
   /**
    * Keeps only compiled class files when a package directory is listed.
    */
   class ClassFileFilter
                implements FilenameFilter
   {
      public boolean accept(File dir,
                            String name)
      {
         return(name.endsWith(".class"));
      }
   }


   /**
    * For each registered package, lists its class files, loads each through Class.forName and
    * keeps the runnable test instances. A checked loading failure is printed and ends the scan of
    * that package only; the other packages are still scanned.
    */
   protected void loadTests ()
             throws IllegalAccessException, InvocationTargetException,
               SecurityException, NoSuchMethodException
   {
      Iterator ti = _tdef.iterator();
      while(ti.hasNext())
      {
         TestClass c = (TestClass)ti.next();
         File dir = new File(c._path);
      
         String[] files = dir.list(new ClassFileFilter());
      
         try
         {
            for(int i = 0; i < files.length; i++)
            {
               // The suffix is cut off and the package name prepended, e.g. "Foo.class" in
               // pdc.cds.test gives "pdc.cds.test.Foo"; a nested class file such as
               // "Foo$Bar.class" yields its binary name, which forName also accepts.
               String clname = c._pkgname + "." + files[i].substring(0, files[i].indexOf(".class"));
               Class cl = Class.forName(clname);
               if(isValidTestClass(cl))
               {
                  TestClassInterface test = (TestClassInterface)cl.newInstance();
                  if(test.isRunnable())
                  {
                     _tests.add(test);
                  }
               }
            }
         }
         catch(ClassNotFoundException cnf)
         {
            System.out.println("Should not be possible to get a ClassNotFoundException: " + cnf);
         }
         catch(InstantiationException ie)
         {
            System.out.println("Should not be possible to get a InstantiationException: " + ie);
         }
      }
   }
   
   
   /**
    * Rejects abstract classes and interfaces, since they can't be instantiated. Otherwise it
    * climbs the superclass chain up to java.lang.Object and compares the names of the interfaces
    * each class declares directly. For B extends A where A implements TestClassInterface, B
    * declares none, the walk moves to A and finds a match.
    */
   protected boolean isValidTestClass (Class testclass)
   {
      final String objname = "java.lang.Object";
      final String ifcname = "pdc.utils.TestClassInterface";
      
      int mods = testclass.getModifiers();
      boolean rval = !Modifier.isAbstract(mods) && !Modifier.isInterface(mods);
      Class c = testclass;
      if(rval)
      {
         boolean t = false;
         while(!t && !c.getName().equals(objname))
         {
            Class[] ifc = c.getInterfaces();
            // The update part sets t from the current interface and then advances i, so the loop
            // stops right after the first match.
            for(int i = 0; i < ifc.length && !t; t = ifc[i].getName().equals(ifcname), i++);
            if(!t) c = c.getSuperclass();
         }
         rval = t;
      }
      return(rval);
   }
   
   
   /**
    * Copies the test set into an array sized to match; each call may return a different order.
    */
   public TestClassInterface[] getTests ()
   {
      TestClassInterface[] r = new TestClassInterface[_tests.size()];
      return((TestClassInterface[])_tests.toArray(r));
   }
   
   
   /**
    * Converts the dotted name to a resource path and looks that path up through the system class
    * loader.
    */
   public void addTestPackage (String pkgname)
   {
      // Resource names are separated by '/' on every platform.
      String pp = pkgname.replace('.', '/');
      // The "file:" URL is decoded into its path, so the package must resolve to a directory on
      // the file system.
      String path = new File(java.net.URI.create(ClassLoader.getSystemClassLoader().getResource(pp).toString())).getPath();
      
      TestClass tc = new TestClass();
      tc._path = path;
      tc._pkgname = pkgname;
      _tdef.add(tc);
   }
   
   
   public void runInteractive ()
        throws IOException, SecurityException, IllegalAccessException,
          InvocationTargetException, NoSuchMethodException
   {
      PrintStream out = System.out;
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      
      // The array is fetched once, so the numbers on the menu keep pointing at the same tests for
      // the whole session.
      loadTests();
      TestClassInterface[] tci = getTests();
      String opt = "";
      // The end of the input ends the session as q does.
      while(opt != null && !opt.equalsIgnoreCase("q"))
      {
         out.println();
         displayTests(out, tci);
         out.println();
         out.print("Enter Selection: ");
         opt = in.readLine();
         if(opt != null && !opt.equalsIgnoreCase("q"))
         {
            try
            {
               // Menu numbers start at 1, so entering "3" selects index 2; text that isn't a
               // number, or a number outside the list, lands in the catch below.
               int o = Integer.parseInt(opt) - 1;
               if(tci[o].isRunnable())
               {
                  // The first argument is always null here, and the test writes its output to the
                  // console stream.
                  tci[o].runTest(null, out);
               }
            }
            catch(NumberFormatException | ArrayIndexOutOfBoundsException e)
            {
               out.println("No test numbered " + opt);
            }
         }
      }
      // Runs after the menu loop ends, whether by q or by the end of input.
      CDSFactoryMonitor.CloseMonitor();
   }
   
   
   /**
    * Prints one line per test, numbered from 1 to match the selection parsing in runInteractive.
    */
   protected void displayTests (PrintStream out, TestClassInterface[] tci)
   {
      for(int i = 0; i < tci.length; i++)
      {
         out.print("    ");
         out.print(i + 1);
         out.print(":\t");
         out.println(tci[i].getTestName());
     }
   }

   
   /**
    * Any exception from registering the package or from the session is printed with its stack
    * trace instead of propagating.
    */
   public static void main (String[] args)
   {
      TestClassManager tm = new TestClassManager();
      String pkg = "pdc.cds.test";
      
      try
      {
         tm.addTestPackage(pkg);
         tm.runInteractive();
      }
      catch(Exception e)
      {
         System.out.println("Caught exception: " + e);
         e.printStackTrace();
      }
   }
}
