// Stand-in server (stubs/server): the methods of one area of the app.
package stubserver;

final class LookupMethods {
    private LookupMethods() {
    }

    static void install(StubServer s) throws java.io.IOException {
    }
}
