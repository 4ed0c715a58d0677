package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment, which no registry here serves: AndPermission
 * 2.0.0-rc12 names it in overloads that the app never calls (it passes a Context), and javac needs
 * the type to choose among them. No code of the app or of AndPermission's Context path uses it.
 */
public class Fragment {
}
