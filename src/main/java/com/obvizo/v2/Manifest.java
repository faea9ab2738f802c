package com.obvizo.v2;

public final class Manifest {

	/**
	 * Permission names as strings, in a nested class as the platform's generated Manifest does.
	 */
	public static final class permission {
		/**
		 * The permission key for receiving Google C2DM messages.
		 */
	    public static final String C2D_MESSAGE = "com.obvizo.exampleapp.permission.C2D_MESSAGE";
	    
	    /**
	     * The permission key for receiving the Google MAPS service.
	     */
	    public static final String MAPS_RECEIVE = "com.obvizo.v2.permission.MAPS_RECEIVE";
	}
	
}
