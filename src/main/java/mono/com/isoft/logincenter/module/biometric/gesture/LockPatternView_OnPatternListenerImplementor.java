/*
 * Forwards touch-pattern events from a Java lock-pattern view to a managed .NET listener. Class
 * loading registers the four callbacks with the Mono runtime, the constructor binds each instance
 * to its managed peer, and each listener method passes its argument, if any, straight to a
 * matching native method with no checks, so a null list reaches managed code as null. Objects
 * handed in by the runtime are held in a list so they stay reachable from Java.
 */
package mono.com.isoft.logincenter.module.biometric.gesture;

public class LockPatternView_OnPatternListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.welnodor.logincenter.module.biometric.gesture.LockPatternView.OnPatternListener
{
	public static final String __md_methods;
	// Registers this Java peer and its native callbacks with the Mono runtime
	static {
		// Each newline-terminated entry reads native name, JNI signature, handler getter and
		// managed invoker type; (Ljava/util/List;)V, for example, means one List argument and a
		// void return, and the final empty string only closes the concatenation.
		__md_methods = 
			"n_onPatternCellAdded:(Ljava/util/List;)V:GetOnPatternCellAdded_Ljava_util_List_Handler:Com.Isoft.Logincenter.Module.Biometric.Gesture.LockPatternView/IOnPatternListenerInvoker, Amway.ConEx.Bindings.LoginCenter.Droid\n" +
			"n_onPatternCleared:()V:GetOnPatternClearedHandler:Com.Isoft.Logincenter.Module.Biometric.Gesture.LockPatternView/IOnPatternListenerInvoker, Amway.ConEx.Bindings.LoginCenter.Droid\n" +
			"n_onPatternDetected:(Ljava/util/List;)V:GetOnPatternDetected_Ljava_util_List_Handler:Com.Isoft.Logincenter.Module.Biometric.Gesture.LockPatternView/IOnPatternListenerInvoker, Amway.ConEx.Bindings.LoginCenter.Droid\n" +
			"n_onPatternStart:()V:GetOnPatternStartHandler:Com.Isoft.Logincenter.Module.Biometric.Gesture.LockPatternView/IOnPatternListenerInvoker, Amway.ConEx.Bindings.LoginCenter.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Isoft.Logincenter.Module.Biometric.Gesture.LockPatternView+IOnPatternListenerImplementor, Amway.ConEx.Bindings.LoginCenter.Droid", LockPatternView_OnPatternListenerImplementor.class, __md_methods);
	}
	
	
	public LockPatternView_OnPatternListenerImplementor ()
	{
		super ();
		// The class check skips activation when a subclass is being built.
		if (getClass () == LockPatternView_OnPatternListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Isoft.Logincenter.Module.Biometric.Gesture.LockPatternView+IOnPatternListenerImplementor, Amway.ConEx.Bindings.LoginCenter.Droid", "", this, new java.lang.Object[] {  });
	}
	

	@Override
	public void onPatternCellAdded (java.util.List p0)
	{
		n_onPatternCellAdded (p0);
	}
	
	private native void n_onPatternCellAdded (java.util.List p0);
	

	@Override
	public void onPatternCleared ()
	{
		n_onPatternCleared ();
	}
	
	private native void n_onPatternCleared ();
	

	@Override
	public void onPatternDetected (java.util.List p0)
	{
		n_onPatternDetected (p0);
	}
	
	private native void n_onPatternDetected (java.util.List p0);
	

	@Override
	public void onPatternStart ()
	{
		n_onPatternStart ();
	}
	
	private native void n_onPatternStart ();
	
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
		if (refList != null)
			refList.clear ();
	}
}
