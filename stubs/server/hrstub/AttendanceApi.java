// The backend stand-in's endpoints for attendance, clerks and workers (jobs 10, 11).
package hrstub;

class AttendanceApi {
    static void routes(StubServer s) {
    }
}
