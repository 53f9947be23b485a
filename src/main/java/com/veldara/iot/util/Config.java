/*
 * Holds shared constants for server and broadcast addresses, ports, timeouts, command names and
 * default login values, plus two random-number helpers; main prints one value from each helper.
 */
package com.veldara.iot.util;

public class Config
{
    public static final int DEFAULT_PORT = 3479;

    public static final int HTTP_CLIENT_TIMEOUT = 10000;

    public static final int BROADCAST_TIMEOUT = 3 * 1000;

    public static final int SOCKET_TIMEOUT = 10 * 1000;

    public static final String SERVER_IP = "203.0.113.10";

    public static final int SERVER_PORT = 80;

    public static final String BROADCAST_IP = "255.255.255.255";

    public static final String DEFAULT_DEVICE_IP = "10.0.0.12";

    public static final String UART_CMD = "uart";

    public static final String PWM_CMD = "pwm";

    public static final String LOGIN_CMD = "login";

    public static final String LOGOUT_CMD = "logout";

    public static final String QUERY_CMD = "query";
    
    public static final String MODBUS_CMD = "modbus";

    public static final String GETUART_CMD = "getUart";

    public static final String DEFAULT_UID = "MT76810C4303316D";

    public static final String DEFAULT_USERNAME = "admin";

    public static final String DEFAULT_PASSWORD = "admin";
    
    public static int  getRn(){
	
    	// Math.random() is in [0,1), and the cast truncates, so the result runs from 0 to
    	// Integer.MAX_VALUE - 1; a draw of 0.5 gives 1073741823.
    	int rn = (int) (Math.random() * 2.147483647E09);
    	
    	return  rn;
    }
    
    public static long getSeq(){
    	

    	long max=9999999999l;
		long min=0;
		// The range is 10,000,000,000, so seq runs from 0 to 9,999,999,999 and never has more than
		// ten digits.
		long range = max - min + 1;
		
		long seq= min + (long) (range * Math.random()) ;

    	
    	return  seq;
    }
    
    public static void main(String[] args)
    {
	long rn=getRn() ;
	System.out.println( String.format("rn = %s", rn)  );
	
	long seq=getSeq() ;
	
	System.out.println( String.format("seq = %s", seq)  );
	
	
	
    }

}
