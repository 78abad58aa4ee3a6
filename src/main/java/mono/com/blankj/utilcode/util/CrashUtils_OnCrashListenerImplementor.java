/*
 * Bridges crash reports from the Java listener interface into managed .NET code on the Mono
 * runtime. Loading the class registers its native method table. The constructor creates the
 * managed peer. onCrash passes the crash text and the throwable unchanged to a native method bound
 * to that peer.
 */
package mono.com.blankj.utilcode.util;

public class CrashUtils_OnCrashListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.blankj.utilcode.util.CrashUtils.OnCrashListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Holds one newline-terminated entry per native method: its name, its JNI signature, the
		// managed handler getter and the invoker type that supplies that handler.
		__md_methods = 
			"n_onCrash:(Ljava/lang/String;Ljava/lang/Throwable;)V:GetOnCrash_Ljava_lang_String_Ljava_lang_Throwable_Handler:Com.Blankj.Utilcode.Util.CrashUtils/IOnCrashListenerInvoker, Amway.ConEx.Bindings.UtilCode.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Blankj.Utilcode.Util.CrashUtils+IOnCrashListenerImplementor, Amway.ConEx.Bindings.UtilCode.Droid", CrashUtils_OnCrashListenerImplementor.class, __md_methods);
	}


	public CrashUtils_OnCrashListenerImplementor ()
	{
		super ();
		if (getClass () == CrashUtils_OnCrashListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Blankj.Utilcode.Util.CrashUtils+IOnCrashListenerImplementor, Amway.ConEx.Bindings.UtilCode.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onCrash (java.lang.String crashInfo, java.lang.Throwable error)
	{
		n_onCrash (crashInfo, error);
	}

	private native void n_onCrash (java.lang.String crashInfo, java.lang.Throwable error);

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
