// The backend stand-in's endpoints for face collection and contract signing (job 20).
package hrstub;

class FaceApi {
    static void routes(StubServer s) {
    }
}
