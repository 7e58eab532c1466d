/*
 * A boost building that is always active and has one upgrade level with no dependencies. It can be
 * demolished, cannot be placed on locked expansions, and takes its image from the landmarks folder
 * by key.
 */
package objects;

public class Landmark extends BoostBuilding {
  
  public Landmark(Integer id, String name, int state) {
    super(id, name, state);
  }
  
  @Override
  public boolean isActive() {
    return true;
  }
  
  @Override
  public int getUpgradeMaxLevel() {
    return 1;
  }
  
  @Override
  public boolean mayBuildOnLockedExpansion() {
    return false;
  }
  
  @Override
  public boolean mayDemolish() {
    return true;
  }
  
  @Override
  public boolean areUpgradeDependenciesCleared() {
    return true;
  }

  @Override
  public void showUpgradeDependencies() {
  }
  
  /**
   * Only key and frame affect the name: "<key>_f<frame>.png" when animated, else "<key>.png".
   */
  @Override
  public String getImageFileName(Integer level, Integer imageIndex, Integer frame, boolean preview, boolean gray) {
    if(frameCount > 1)
      return "images/landmarks/" + key + "_f" + frame + ".png";
    else
      return "images/landmarks/" + key + ".png";
  }
  
}
