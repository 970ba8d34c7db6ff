package com.rentador.android;

/**
 * Declares no members; only the type itself exists, with nothing to call.
 */
public final class WatchSourceApplication_ComponentTreeDeps {
}
