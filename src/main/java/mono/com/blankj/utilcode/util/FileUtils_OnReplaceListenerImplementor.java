/*
 * Lets managed code on the Mono runtime answer FileUtils replace queries through the Java listener
 * interface. The static block registers the one native method, and the constructor activates the
 * managed peer. onReplace returns whatever boolean the managed side produces.
 */
package mono.com.blankj.utilcode.util;

public class FileUtils_OnReplaceListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.blankj.utilcode.util.FileUtils.OnReplaceListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReplace:()Z:GetOnReplaceHandler:Com.Blankj.Utilcode.Util.FileUtils/IOnReplaceListenerInvoker, Amway.ConEx.Bindings.UtilCode.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Blankj.Utilcode.Util.FileUtils+IOnReplaceListenerImplementor, Amway.ConEx.Bindings.UtilCode.Droid", FileUtils_OnReplaceListenerImplementor.class, __md_methods);
	}


	public FileUtils_OnReplaceListenerImplementor ()
	{
		super ();
		// Activation runs only for an exact instance of this class, and it passes an empty
		// constructor signature and no arguments.
		if (getClass () == FileUtils_OnReplaceListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Blankj.Utilcode.Util.FileUtils+IOnReplaceListenerImplementor, Amway.ConEx.Bindings.UtilCode.Droid", "", this, new java.lang.Object[] {  });
	}


	public boolean onReplace ()
	{
		return n_onReplace ();
	}

	private native boolean n_onReplace ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
