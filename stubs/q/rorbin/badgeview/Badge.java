/*
 * Stand-in for the q.rorbin.badgeview library (BadgeView), which can't be had here: only the
 * members that FloatView and GetGiftStage call.
 */
package q.rorbin.badgeview;

/** A badge drawn on a target view: a dot (number -1) or a count. */
public interface Badge {

	Badge setBadgeNumber(int number);

	float getGravityOffsetX(boolean isDpValue);

	float getGravityOffsetY(boolean isDpValue);

	Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

	void hide(boolean animate);
}
