/*
 * Gives the login dialog's page history its own type: a Stack of PAGE values, newest on top.
 */
package com.ixnovio.platform.helper;

import java.util.Stack;

import com.ixnovio.platform.login.KNPlatformLoginDialog;

/**
 * The login dialog's pages, the one on screen on top.
 */
public class PageStack extends Stack<KNPlatformLoginDialog.PAGE> {

	private static final long serialVersionUID = 1L;
}
