/*
 * Stand-in for the Adam ad error (an ad service, not rebuilt here).
 */
package net.daum.adam.publisher.impl;

public enum AdError {
    NO_AD_SERVER
}
