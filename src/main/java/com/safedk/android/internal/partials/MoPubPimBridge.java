/*
 * Passes AccountManagerFuture calls straight through with logging only and checks no toggle; a
 * null future gets fixed answers that treat it as both finished and cancelled.
 */
package com.safedk.android.internal.partials;

import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import com.safedk.android.utils.Logger;

import java.io.IOException;

public class MoPubPimBridge {
	public static Object AccountManagerFutureGetResult (AccountManagerFuture instance) throws AuthenticatorException, OperationCanceledException, IOException
	{
		
		Logger.d("MoPubPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/MoPubPimBridge;->AccountManagerFutureGetResult(Landroid/accounts/AccountManagerFuture;)Ljava/lang/Object;");
		Object res = null;
		if (null != instance)
		{
			// getResult blocks until the future completes and rethrows its authenticator, cancel
			// or IO failure.
			res = instance.getResult();
		}
		else
		{
			// A null future is reported as a cancelled operation, an exception callers of
			// getResult already have to handle.
			throw new OperationCanceledException();
		}
		return res;
	}
	
	public static boolean AccountManagerFutureIsCancelled (AccountManagerFuture instance)
	{
		Logger.d("MoPubPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/MoPubPimBridge;->AccountManagerFutureIsCancelled(Landroid/accounts/AccountManagerFuture;)Z");
		// Defaults to true so a null future reads as cancelled; isDone below likewise reads a null
		// future as done.
		boolean res = true;
		if (null != instance)
		{
			res = instance.isCancelled();
		}
		
		return res;
	}
	
	public static boolean AccountManagerFutureIsDone (AccountManagerFuture instance)
	{
		Logger.d("MoPubPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/MoPubPimBridge;->AccountManagerFutureIsDone(Landroid/accounts/AccountManagerFuture;)Z");
		boolean res = true;
		if (null != instance)
		{
			res = instance.isDone();
		}
		
		return res;
	}
}
