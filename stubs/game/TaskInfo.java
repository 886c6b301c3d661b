// Stand-in for the game client's learned skill (mapId is the skill's template id).
package game;

public final class TaskInfo {

    public int mapId;
    public int level;
    public SkillTemplate template;
}
