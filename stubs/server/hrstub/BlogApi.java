// The backend stand-in's endpoints for the forum (job 18).
package hrstub;

class BlogApi {
    static void routes(StubServer s) {
    }
}
