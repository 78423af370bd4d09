// The backend stand-in's endpoints for registration and password reset (job 2).
package hrstub;

class AccountApi {
    static void routes(StubServer s) {
    }
}
