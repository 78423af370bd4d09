// The backend stand-in's endpoints for the home screen: statistics, banners (job 3).
package hrstub;

class HomeApi {
    static void routes(StubServer s) {
    }
}
