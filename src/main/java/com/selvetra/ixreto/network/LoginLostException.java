/*
 * Exception that ZrFunc throws after handling an expired login, which toastNetError skips without
 * a toast.
 */
package com.selvetra.ixreto.network;

public class LoginLostException extends Exception {

}
