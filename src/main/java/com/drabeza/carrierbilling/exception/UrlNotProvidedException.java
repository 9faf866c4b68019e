package com.drabeza.carrierbilling.exception;

/**
 * Exception raised when a web flow has no URL to load.
 */
public class UrlNotProvidedException extends Exception {
}
