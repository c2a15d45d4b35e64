// Stand-in for greenDAO's DatabaseStatement under the shrunk name the generated DAO code uses;
// part of the thin layer over org.greenrobot:greendao (see AbstractDao). b() is clearBindings and
// a(index, value) binds a value.
package unnamed;

public interface wm0 {
    void b();

    void a(int index, long value);

    void a(int index, String value);

    void a(int index, double value);
}
