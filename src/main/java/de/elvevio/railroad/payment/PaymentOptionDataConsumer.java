package de.elvevio.railroad.payment;

/**
 * consumer of Data related to a PaymentOption.
 */
public interface PaymentOptionDataConsumer {
    /**
     * price is display text, for example "0.5 Æ/Vid".
     */
    void data(String title, String price, String descr, String image);
}
