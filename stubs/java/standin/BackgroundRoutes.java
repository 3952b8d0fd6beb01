// Stand-in for the game platform server (not available): placeholder, filled in by its owner.
package standin;

class BackgroundRoutes {
	static void register(PlatformServer s) {
	}
}
