// The backend stand-in's endpoints for projects, bids and tenders (job 5).
package hrstub;

class ProjectApi {
    static void routes(StubServer s) {
    }
}
