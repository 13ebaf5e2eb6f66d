package unnamed;

/**
 * Owner of scenes: told which item a scene's player chose.
 */
public interface Screen
{
    /**
     * GameHost's implementation does nothing; FrameScreen moves the host on itself.
     */
    void onItemSelected(BaseScene scene, int item);
}
