// Stand-in for Oculus/Iris's CapturedRenderingState: the ids of the entity and item being rendered.
package net.irisshaders.iris.uniforms;

public class CapturedRenderingState {
    public static final CapturedRenderingState INSTANCE = new CapturedRenderingState();

    private int currentRenderedEntity;
    private int currentRenderedItem;

    public int getCurrentRenderedEntity() {
        return currentRenderedEntity;
    }

    public void setCurrentEntity(int entity) {
        currentRenderedEntity = entity;
    }

    public int getCurrentRenderedItem() {
        return currentRenderedItem;
    }

    public void setCurrentRenderedItem(int item) {
        currentRenderedItem = item;
    }
}
