// Stand-in for the account back end, not part of the app: the account, device, balance, history
// and retailer routes.
package standin.account;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(AccountServer server) {
    }
}
