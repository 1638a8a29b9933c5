// Stand-in for the account back end, not part of the app: the commerce and activation routes.
package standin.account;

final class CommerceRoutes {

    private CommerceRoutes() {
    }

    static void register(AccountServer server) {
    }
}
