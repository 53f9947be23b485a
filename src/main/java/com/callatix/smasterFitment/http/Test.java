/*
 * Declares a main entry point whose body takes no action.
 */
package com.callatix.smasterFitment.http;

public class Test {


    public static void main(String[] args) {

    }

}
