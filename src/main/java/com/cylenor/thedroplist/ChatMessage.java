/*
 * Holds one chat message's sender name, text and email; the empty constructor and the getters let
 * Firebase Realtime Database build and store it.
 */
package com.cylenor.thedroplist;

public class ChatMessage {

    private String name;
    private String text;
    private String email;

    public ChatMessage() {
    }

    public ChatMessage(String name, String text, String email) {
        this.name = name;
        this.text = text;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getEmail() {
        return email;
    }
}
