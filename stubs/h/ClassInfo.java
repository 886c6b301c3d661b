// Stand-in for the game client's character class (the type of Char.classInfo).
package h;

public final class ClassInfo {
    public int id;
}
