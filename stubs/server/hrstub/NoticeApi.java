// The backend stand-in's endpoints for notices, inspections, tours, complaints and evaluations (jobs 12-15).
package hrstub;

class NoticeApi {
    static void routes(StubServer s) {
    }
}
