package b.d.a;

/**
 * Stand-in for the runtime-permission library's answer (not served by any registry): one
 * permission's name and whether it was granted.
 */
public class a_2 {
	public final String a;
	public final boolean b_3;

	public a_2(String name, boolean granted) {
		a = name;
		b_3 = granted;
	}
}
