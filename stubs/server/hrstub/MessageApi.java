// The backend stand-in's endpoints for messages (job 4).
package hrstub;

class MessageApi {
    static void routes(StubServer s) {
    }
}
