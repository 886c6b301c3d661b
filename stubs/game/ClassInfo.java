// Stand-in for the game client's character class (the type of GameCharacter.classInfo).
package game;

public final class ClassInfo {

    public int id;
}
