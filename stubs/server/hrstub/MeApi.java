// The backend stand-in's endpoints for profile and company (job 19).
package hrstub;

class MeApi {
    static void routes(StubServer s) {
    }
}
