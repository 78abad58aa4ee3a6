/*
 * Lets Java code that expects a database-upgrade listener call a managed .NET implementation: the
 * static block registers the class and its native method table with the Mono runtime, the
 * constructor ties each instance to its managed peer, and onUpgrade hands its database and two
 * ints unchanged to a native method.
 */
package mono.com.isoft.afinal;

public class FinalDb_DbUpdateListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.welnodor.afinal.FinalDb.DbUpdateListener
{
	public static final String __md_methods;
	// Registers this Java peer and its native callbacks with the Mono runtime
	static {
		__md_methods = 
			"n_onUpgrade:(Landroid/database/sqlite/SQLiteDatabase;II)V:GetOnUpgrade_Landroid_database_sqlite_SQLiteDatabase_IIHandler:Com.Isoft.Afinal.FinalDb/IDbUpdateListenerInvoker, Amway.ConEx.Bindings.LoginCenter.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Isoft.Afinal.FinalDb+IDbUpdateListenerImplementor, Amway.ConEx.Bindings.LoginCenter.Droid", FinalDb_DbUpdateListenerImplementor.class, __md_methods);
	}
	
	
	public FinalDb_DbUpdateListenerImplementor ()
	{
		super ();
		// Activation runs only for this exact class, so constructing a subclass skips it here.
		if (getClass () == FinalDb_DbUpdateListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Isoft.Afinal.FinalDb+IDbUpdateListenerImplementor, Amway.ConEx.Bindings.LoginCenter.Droid", "", this, new java.lang.Object[] {  });
	}
	

	@Override
	public void onUpgrade (android.database.sqlite.SQLiteDatabase p0, int p1, int p2)
	{
		n_onUpgrade (p0, p1, p2);
	}
	
	private native void n_onUpgrade (android.database.sqlite.SQLiteDatabase p0, int p1, int p2);
	
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use and kept after clearing; the same object added twice is
		// held twice.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
