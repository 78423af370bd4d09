// The backend stand-in's endpoints for labour, contractors, companies, recruitment and work (jobs 6, 7).
package hrstub;

class LaborApi {
    static void routes(StubServer s) {
    }
}
