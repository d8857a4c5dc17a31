/**
 * A kind of pickup lying on the board: the item id Game stores in its item grid and its icon.
 */
public final class PickupType {

	private final int id;

	final SceneNode icon;

	PickupType( int id, SceneNode icon ) {
		this.id = id;
		this.icon = icon;
	}

	/**
	 * Returns the id Game stores in its item grid for this pickup.
	 */
	public final int tileId() {
		return id;
	}
}
