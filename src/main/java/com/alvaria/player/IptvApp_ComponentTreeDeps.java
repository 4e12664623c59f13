/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.alvaria.player;

public final class IptvApp_ComponentTreeDeps {
}
