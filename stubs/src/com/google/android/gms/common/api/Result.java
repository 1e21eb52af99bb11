/*
 * Stand-in for Google Play services (the Play Games game server and sign-in service cannot be had
 * here): every answer of the stand-in service carries its Status.
 */
package com.google.android.gms.common.api;

/**
 * An answer from the service.
 */
public interface Result
{
	Status getStatus();
}
