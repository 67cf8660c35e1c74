/*
 * Wraps android.util.Log in static methods, and every one checks the shared isPrint switch first,
 * returning -1 instead of logging when it is false. The overloads differ in how the tag is chosen:
 * the shared defaultTag set through setTag, an explicit String, or the simple class name of any
 * object passed as the tag. The String-message overloads also return -1 for a null message. The
 * varargs overloads build their message through getLogMessage and log even when that message comes
 * out empty. Otherwise each returns whatever the matching android.util.Log call returns.
 */
package com.ys.hbj.Log;

/**
 * 
 * ****************************************
 *   description:后置模式日志管理
 *
 *****************************************
 */
public final class Log
{
	//默认Tag 标签
    private static String defaultTag = "Log";
    //log 开关
    public static boolean isPrint = true;
    
    //log 类 不允许实例化
    private Log(){
    	
    }
    /**
     * 设置标签，不设置时默认为 “Log”
     * @param newDefaultTag
     * 			想要设置的标签
     */
    public static void setTag(final String newDefaultTag){  
        // defaultTag is static, so this changes the tag for every later one-argument i call across
        // the app; a null value is stored as is.
        defaultTag = newDefaultTag;
    }
    
    
    public static int i(final Object msg){  
        // Logs msg.toString() under defaultTag, so any object can be passed; a call with a String
        // argument resolves to the String overload instead.
        return ( isPrint && null != msg ) ? android.util.Log.i(defaultTag, msg.toString()) : -1;
    }
    public static int i(final String msg){
        return( isPrint && null != msg ) ? android.util.Log.i(defaultTag, msg.toString()) : -1;
    }
  
    public static int v(final String tag , final String msg)  
    {  
        return ( isPrint && null != msg ) ? android.util.Log.v(tag, msg) : -1;
    }  
    public static int d(final String tag , final String msg)  
    {  
        return ( isPrint && null != msg ) ? android.util.Log.d(tag, msg) : -1;
    }
    public static int i(final String tag , final String msg)  
    {  
        return ( isPrint && null != msg ) ? android.util.Log.i(tag, msg) : -1;//信息
    }
    public static int w(final String tag , final String msg)  
    {  
        return ( isPrint && null != msg ) ? android.util.Log.w(tag, msg) : -1;
    }
    public static int e(final String tag , final String msg)  
    {  
        return ( isPrint && null != msg ) ? android.util.Log.e(tag, msg) : -1;
    }

	/**
	 * A call like d(tag, "a", 5) lands on these varargs forms because no fixed overload takes an
	 * Integer, and it logs "a5". A (String, String) or (String, String, Throwable) call resolves
	 * to the fixed overloads instead.
	 */
	public static int v(final String mTag, final Object... objects) {
		return isPrint ? android.util.Log.v(mTag, getLogMessage(objects)) : -1;
	}

	public static int d(final String mTag, final Object... objects) {
		return isPrint ? android.util.Log.d(mTag, getLogMessage(objects)) : -1;
	}

	public static int i(final String mTag, final Object... objects) {
		return isPrint ? android.util.Log.i(mTag, getLogMessage(objects)) : -1;
	}

	public static int w(final String mTag, final Object... objects) {
		return isPrint ? android.util.Log.w(mTag, getLogMessage(objects)) : -1;
	}

	public static int e(final String mTag, final Object... objects) {
		return isPrint ? android.util.Log.e(mTag, getLogMessage(objects)) : -1;
	}

	/**
	 * Joins toString() of each non-null element with no separator, so ("id=", null, 7) gives
	 * "id=7". A null or empty array gives "", which the callers still log.
	 */
	private static String getLogMessage(final Object... objects) {
		if (objects == null || objects.length <= 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (Object str : objects) {
			if (objects != null && str != null) {
				builder.append(str.toString());
			}
		}
		return builder.toString();
	}
      
    //带异常输出  
    public static int v(final String tag , final String msg , final Throwable throwable)  
    {  
        return ( isPrint && null != msg ) ? android.util.Log.v(tag, msg , throwable) : -1;
    }  
    public static int d(final String tag , final String msg , final Throwable throwable)  
    {  
        return ( isPrint && null != msg ) ? android.util.Log.d(tag, msg , throwable) : -1;
    }  
    public static int i(final String tag , final String msg , final Throwable throwable)  
    {  
        return ( isPrint && null != msg ) ? android.util.Log.i(tag, msg , throwable) : -1;
    }  
    public static int w(final String tag , final String msg , final Throwable throwable)    
    {  
        return ( isPrint && null != msg ) ? android.util.Log.w(tag, msg , throwable) : -1;
    }  
    public static int e(final String tag , final String msg , final Throwable throwable)  
    {  
        return ( isPrint && null != msg ) ? android.util.Log.e(tag, msg , throwable) : -1;
    }  
    
    //使用类名作为调试标志
    public static int v(final Object tag , final String msg)  
    {  
        // The tag is the runtime class's simple name, so passing this from an activity tags the
        // line with that class. A null tag throws NullPointerException, and unlike the String-tag
        // overloads, msg is not checked for null here.
        return isPrint  ? android.util.Log.v(tag.getClass().getSimpleName(), msg) : -1;
    }  
    public static int d(final Object tag , final String msg)  
    {  
        return isPrint ? android.util.Log.d(tag.getClass().getSimpleName(), msg) : -1;
    }  
    public static int i(final Object tag , final String msg)  
    {  
        return isPrint ? android.util.Log.i(tag.getClass().getSimpleName(), msg) : -1;
    }
    public static int w(final Object tag , final String msg)  
    {  
        return isPrint ? android.util.Log.w(tag.getClass().getSimpleName(), msg) : -1;
    }  
    public static int e(final Object tag , final String msg)  
    {  
        return isPrint ? android.util.Log.e(tag.getClass().getSimpleName(), msg) : -1;
    }  
}
