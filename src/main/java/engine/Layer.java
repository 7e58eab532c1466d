package engine;

/**
 * A drawing layer of the Scene. Sprites whose identifier contains assetRegExp are put on this
 * layer and scroll at moveSpeed times the viewport movement; sprites matching no layer go to the
 * default layer.
 */
public class Layer {
	
	// Position in the layer array, set by Scene.setLayers
	int index;
	String assetRegExp;
	private float moveSpeed;
	private boolean isDefault;
	
	public Layer(String assetRegExp, float moveSpeed, boolean isDefault) {
		this.assetRegExp = assetRegExp;
		this.moveSpeed = moveSpeed;
		this.isDefault = isDefault;
	}
	
	public float getMoveSpeed() {
		return moveSpeed;
	}
	
	public boolean isDefault() {
		return isDefault;
	}
	
}
