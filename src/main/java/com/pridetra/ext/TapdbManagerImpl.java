package com.pridetra.ext;

/**
 * The TapDB analytics bridge. AppMainUI constructs it; it has no commands of its own.
 */
public class TapdbManagerImpl {
}
