/*
 * Passes soft-keyboard show and hide events, each carrying one int, from Java to a managed .NET
 * listener. Loading the class registers both callbacks and their JNI signatures with the Mono
 * runtime, each constructor call binds the new instance to its managed peer, and the two listener
 * methods forward their int unchanged to native methods.
 */
package mono.com.isoft.logincenter.utils;

public class SoftKeyBoardListener_OnSoftKeyBoardChangeListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.welnodor.logincenter.utils.SoftKeyBoardListener.OnSoftKeyBoardChangeListener
{
	public static final String __md_methods;
	// Registers this Java peer and its native callbacks with the Mono runtime
	static {
		// The signature (I)V marks one int argument and a void return, matching keyBoardHide and
		// keyBoardShow.
		__md_methods = 
			"n_keyBoardHide:(I)V:GetKeyBoardHide_IHandler:Com.Isoft.Logincenter.Utils.SoftKeyBoardListener/IOnSoftKeyBoardChangeListenerInvoker, Amway.ConEx.Bindings.LoginCenter.Droid\n" +
			"n_keyBoardShow:(I)V:GetKeyBoardShow_IHandler:Com.Isoft.Logincenter.Utils.SoftKeyBoardListener/IOnSoftKeyBoardChangeListenerInvoker, Amway.ConEx.Bindings.LoginCenter.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Isoft.Logincenter.Utils.SoftKeyBoardListener+IOnSoftKeyBoardChangeListenerImplementor, Amway.ConEx.Bindings.LoginCenter.Droid", SoftKeyBoardListener_OnSoftKeyBoardChangeListenerImplementor.class, __md_methods);
	}
	
	
	public SoftKeyBoardListener_OnSoftKeyBoardChangeListenerImplementor ()
	{
		super ();
		if (getClass () == SoftKeyBoardListener_OnSoftKeyBoardChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Isoft.Logincenter.Utils.SoftKeyBoardListener+IOnSoftKeyBoardChangeListenerImplementor, Amway.ConEx.Bindings.LoginCenter.Droid", "", this, new java.lang.Object[] {  });
	}
	

	@Override
	public void keyBoardHide (int p0)
	{
		// No range check is made, so zero or negative values reach managed code as given.
		n_keyBoardHide (p0);
	}
	
	private native void n_keyBoardHide (int p0);
	

	@Override
	public void keyBoardShow (int p0)
	{
		n_keyBoardShow (p0);
	}
	
	private native void n_keyBoardShow (int p0);
	
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	@Override
	public void monodroidClearReferences ()
	{
		// Clearing drops the held references but keeps the list, so later additions reuse it.
		if (refList != null)
			refList.clear ();
	}
}
