/* Stand-in for the game engine's plug-in interface (the engine can't be had here). */
package eldetia.game.IMarket;

public interface IPluginRuntimeProxy {
    /** The engine asks the app for its data once the game starts. */
    void requestAppData();
}
