/*
 * Tests compare pedidos before and after taps to count mostrar calls.
 */
package ads;

/**
 * Stand-in for the interstitial ad service, which is not rebuilt here: it shows no ad and only
 * counts how many times one was asked for.
 */
public final class Intersticial {

    public static int pedidos;

    private Intersticial() {
    }

    public static void mostrar() {
        pedidos++;
    }
}
