/*
 * Hands permission-rationale callbacks to managed code on the Mono runtime. When the class loads
 * it registers n_rationale, and the constructor activates the managed peer. rationale passes the
 * ShouldRequest object straight through, so the managed handler that holds it decides whether and
 * when the request continues.
 */
package mono.com.blankj.utilcode.util;

public class PermissionUtils_OnRationaleListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.blankj.utilcode.util.PermissionUtils.OnRationaleListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The signature names the nested ShouldRequest type with $ separators, as JNI requires, so
		// renaming or moving that type breaks this binding.
		__md_methods = 
			"n_rationale:(Lcom/blankj/utilcode/util/PermissionUtils$OnRationaleListener$ShouldRequest;)V:GetRationale_Lcom_blankj_utilcode_util_PermissionUtils_OnRationaleListener_ShouldRequest_Handler:Com.Blankj.Utilcode.Util.PermissionUtils/IOnRationaleListenerInvoker, Amway.ConEx.Bindings.UtilCode.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Blankj.Utilcode.Util.PermissionUtils+IOnRationaleListenerImplementor, Amway.ConEx.Bindings.UtilCode.Droid", PermissionUtils_OnRationaleListenerImplementor.class, __md_methods);
	}


	public PermissionUtils_OnRationaleListenerImplementor ()
	{
		super ();
		if (getClass () == PermissionUtils_OnRationaleListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Blankj.Utilcode.Util.PermissionUtils+IOnRationaleListenerImplementor, Amway.ConEx.Bindings.UtilCode.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * There is no null check here, so a null request reaches the native side as is.
	 */
	public void rationale (com.blankj.utilcode.util.PermissionUtils.OnRationaleListener.ShouldRequest request)
	{
		n_rationale (request);
	}

	private native void n_rationale (com.blankj.utilcode.util.PermissionUtils.OnRationaleListener.ShouldRequest request);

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
