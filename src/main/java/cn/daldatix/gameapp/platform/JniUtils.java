package cn.daldatix.gameapp.platform;

/**
 * faciliate C++ to get or set parameter when call jni functions
 *
 */
public class JniUtils {
    private static Object[] mParamList = new Object[100];
    private static Object[] mRetList = new Object[100];
    
    /**
     * setter for parameter from C++
     * @param idx index of parameter
     * @param value value of parameter
     */
    public static void setParamOfInt(int idx, int value) {
        mParamList[idx] = value;
    }
    /**
     * setter for parameter from C++
     * @param idx index of parameter
     * @param value value of parameter
     */
    public static void setParamOfLong(int idx, long value) {
        mParamList[idx] = value;
    }
    /**
     * setter for parameter from C++
     * @param idx index of parameter
     * @param value value of parameter
     */
    public static void setParamOfString(int idx, String value) {
        mParamList[idx] = value;
    }
    /**
     * setter for parameter from C++
     * @param idx index of parameter
     * @param value value of parameter
     */
    public static void setParamOfFloat(int idx, float value) {
        mParamList[idx] = value;
    }
    /**
     * setter for parameter from C++
     * @param idx index of parameter
     * @param value value of parameter
     */
    public static void setParamOfDouble(int idx, double value) {
        mParamList[idx] = value;
    }
    /**
     * setter for parameter from C++
     * @param idx index of parameter
     * @param value value of parameter
     */
    public static void setParamOfBoolean(int idx, boolean value) {
        mParamList[idx] = value;
    }
    
    /**
     * geter for parameter from C++
     * @param idx index of parameter
     * @return value
     */
    public static int getParamOfInt(int idx) {
        return (Integer)mParamList[idx];
    }
    /**
     * geter for parameter from C++
     * @param idx index of parameter
     * @return value
     */
    public static long getParamOfLong(int idx) {
        return (Long)mParamList[idx];
    }
    /**
     * geter for parameter from C++
     * @param idx index of parameter
     * @return value
     */
    public static String getParamOfString(int idx) {
        return (String)mParamList[idx];
    }
    /**
     * geter for parameter from C++
     * @param idx index of parameter
     * @return value
     */
    public static float getParamOfFloat(int idx) {
        return (Float)mParamList[idx];
    }
    /**
     * geter for parameter from C++
     * @param idx index of parameter
     * @return value
     */
    public static double getParamOfDouble(int idx) {
        return (Double)mParamList[idx];
    }
    /**
     * geter for parameter from C++
     * @param idx index of parameter
     * @return value
     */
    public static boolean getParamOfBoolean(int idx) {
        return (Boolean)mParamList[idx];
    }
    
    /**
     * setter for return value to C++
     * @param idx index of parameter
     * @param value value of parameter
     */
    public static void setRetOfInt(int idx, int value) {
        mRetList[idx] = value;
    }
    /**
     * setter for return value to C++
     * @param idx index of parameter
     * @param value value of parameter
     */
    public static void setRetOfLong(int idx, long value) {
        mRetList[idx] = value;
    }
    /**
     * setter for return value to C++
     * @param idx index of parameter
     * @param value value of parameter
     */
    public static void setRetOfString(int idx, String value) {
        mRetList[idx] = value;
    }
    /**
     * setter for return value to C++
     * @param idx index of parameter
     * @param value value of parameter
     */
    public static void setRetOfFloat(int idx, float value) {
        mRetList[idx] = value;
    }
    /**
     * setter for return value to C++
     * @param idx index of parameter
     * @param value value of parameter
     */
    public static void setRetOfDouble(int idx, double value) {
        mRetList[idx] = value;
    }
    /**
     * setter for return value to C++
     * @param idx index of parameter
     * @param value value of parameter
     */
    public static void setRetOfBoolean(int idx, boolean value) {
        mRetList[idx] = value;
    }
    
    /**
     * 
     * @param idx index
     * @return integer value
     */
    public static int getRetOfInt(int idx) {
        return (Integer)mRetList[idx];
    }
    
    /**
     * 
     * @param idx index
     * @return long integer value
     */
    public static long getRetOfLong(int idx) {
        return (Long)mRetList[idx];
    }
    
    /**
     * 
     * @param idx index
     * @return string
     */
    public static String getRetOfString(int idx) {
        return (String)mRetList[idx];
    }
    
    /**
     * 
     * @param idx index
     * @return float
     */
    public static float getRetOfFloat(int idx) {
        return (Float)mRetList[idx];
    }
    
    /**
     * 
     * @param idx index
     * @return double
     */
    public static double getRetOfDouble(int idx) {
        return (Double)mRetList[idx];
    }
    
    /**
     * 
     * @param idx index
     * @return boolean
     */
    public static boolean getRetOfBoolean(int idx) {
        return (Boolean)mRetList[idx];
    }
    
}
