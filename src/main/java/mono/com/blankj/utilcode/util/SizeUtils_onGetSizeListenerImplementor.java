/*
 * Delivers view-size callbacks to managed code on the Mono runtime. The static block binds
 * n_onGetSize, and the constructor activates the managed peer. onGetSize forwards the View it
 * receives without reading its size.
 */
package mono.com.blankj.utilcode.util;

public class SizeUtils_onGetSizeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.blankj.utilcode.util.SizeUtils.onGetSizeListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onGetSize:(Landroid/view/View;)V:GetOnGetSize_Landroid_view_View_Handler:Com.Blankj.Utilcode.Util.SizeUtils/IOnGetSizeListenerInvoker, Amway.ConEx.Bindings.UtilCode.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Blankj.Utilcode.Util.SizeUtils+IOnGetSizeListenerImplementor, Amway.ConEx.Bindings.UtilCode.Droid", SizeUtils_onGetSizeListenerImplementor.class, __md_methods);
	}


	public SizeUtils_onGetSizeListenerImplementor ()
	{
		super ();
		// Activation happens here only for an object whose runtime class is exactly this one, and
		// it passes no constructor arguments.
		if (getClass () == SizeUtils_onGetSizeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Blankj.Utilcode.Util.SizeUtils+IOnGetSizeListenerImplementor, Amway.ConEx.Bindings.UtilCode.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onGetSize (android.view.View view)
	{
		n_onGetSize (view);
	}

	private native void n_onGetSize (android.view.View view);

	/**
	 * Stores strong references that the runtime adds to keep objects alive alongside this peer. It
	 * stays null until the first add, so clearing it before then does nothing.
	 */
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
