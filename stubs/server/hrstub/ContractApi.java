// The backend stand-in's endpoints for contracts and funds (jobs 8, 9).
package hrstub;

class ContractApi {
    static void routes(StubServer s) {
    }
}
