/*
 * Stand-in for the licence library's kernel32 binding (the maker's library cannot be had): the JNA mapping of the
 * Windows call that the programs use to mark a running edition.
 */
package com.lyubin.commons.security.system;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

public interface Kernel32 extends Library {

	Pointer CreateMutexA(Pointer securityAttributes, boolean initialOwner, String name);
}
