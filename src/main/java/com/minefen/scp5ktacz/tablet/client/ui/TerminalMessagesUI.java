/*
 * Runs the messaging tab: a contact list, the conversation with the selected contact, a text input
 * with photo and send buttons, and a full-size photo view. Each frame, render rebuilds the
 * contacts from TerminalMessenger.history() and the online player list, lays out the message
 * bubbles, and records photo rectangles that click later uses to enlarge a photo. send records the
 * request id and the text sent, and tick clears the input only once the messenger accepts that
 * request. While a photo is enlarged, it takes over render, click, Escape and scroll.
 */
package com.minefen.scp5ktacz.tablet.client.ui;

import com.minefen.scp5ktacz.tablet.client.media.TerminalMessenger;
import com.minefen.scp5ktacz.tablet.client.media.TerminalPhotoStore;
import com.minefen.scp5ktacz.tablet.network.TerminalMediaNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class TerminalMessagesUI {
    private record Contact(UUID id, String name, boolean online) {}
    /**
     * Screen rectangle of a photo bubble from the most recent render, used for click hit testing.
     */
    private record PhotoHit(UUID id, int x, int y, int w, int h) {}

    private final TerminalUI owner;
    private final EditBox input;
    private final List<PhotoHit> images = new ArrayList<>();
    private UUID selected;
    private UUID enlarged;
    /**
     * Id of the last text request handed to the messenger, waited on by tick.
     */
    private UUID lastRequest;
    private String lastSent = "";
    private int contactOffset;
    private int scroll;
    private int maxScroll;
    /**
     * Message count of the open conversation at the last render; when it changes, the scroll
     * resets to the newest message.
     */
    private int lastCount;

    public TerminalMessagesUI(TerminalUI owner) { this.owner = owner;
        input = new EditBox(Minecraft.m_91087_().f_91062_,223,288,173,20,Component.m_237115_("pneuma.tablet.chat.input"));
        input.m_94199_(TerminalMediaNetwork.TEXT_LIMIT); input.m_94182_(false); }
    public UUID recipient() { return selected; }
    public boolean typing() { return input.m_93696_(); }
    /**
     * Unfocusing also tells the messenger that no conversation is being viewed.
     */
    public void blur() { input.m_93692_(false); TerminalMessenger.viewed(null); }

    private List<Contact> contacts() {
        Minecraft minecraft = Minecraft.m_91087_(); Map<UUID,Contact> map=new HashMap<>(); if(minecraft.f_91074_==null) return List.of(); UUID me=minecraft.f_91074_.m_20148_();
        // History adds each conversation partner as offline, named from that pair's message that
        // comes last in the history.
        for(var message:TerminalMessenger.history()){UUID other=message.sender().equals(me)?message.recipient():message.sender();map.put(other,new Contact(other,message.sender().equals(me)?message.recipientName():message.senderName(),false));}
        // Online players overwrite history entries with the same id, so each person appears once
        // and is marked online; the local player is excluded.
        if(minecraft.m_91403_()!=null)for(PlayerInfo other:minecraft.m_91403_().m_105142_())if(!other.m_105312_().getId().equals(me))map.put(other.m_105312_().getId(),new Contact(other.m_105312_().getId(),other.m_105312_().getName(),true));
        // Online contacts come first, then contacts are sorted by name.
        return map.values().stream().sorted(Comparator.comparing(Contact::online).reversed().thenComparing(Contact::name)).toList();
    }

    public void render(GuiGraphics g,double[]mouse,float partial){ TerminalTheme t=TerminalTheme.current(); Minecraft minecraft=Minecraft.m_91087_(); if(enlarged!=null){TerminalPhotoStore.draw(g,enlarged,true,112,57,384,240);TerminalWidgets.button(g,112,298,72,"pneuma.tablet.back",mouse);return;}
        // Defaults the selection to the first contact and reports the viewed conversation to the
        // messenger every frame.
        List<Contact> entries=contacts(); if(selected==null&&!entries.isEmpty())selected=entries.get(0).id; TerminalMessenger.viewed(selected);
        // Clamps the offset so that up to 8 rows fit without an empty tail; 11 contacts allow an
        // offset of at most 3.
        g.m_280509_(104,60,212,278,t.panel()); contactOffset=Math.max(0,Math.min(contactOffset,Math.max(0,entries.size()-8)));
        for(int i=0;i<8&&contactOffset+i<entries.size();i++){Contact c=entries.get(contactOffset+i);int y=62+i*27;if(c.id.equals(selected))g.m_280509_(105,y,211,y+25,t.selected());PlayerAvatars.draw(g,c.id,109,y+3,18);TerminalWidgets.text(g,TerminalWidgets.clip(c.name,65),132,y+4,c.online?t.text():t.muted());if(TerminalMessenger.unread(c.id))TerminalWidgets.text(g,"!",202,y+5,t.accent());}
        if(selected==null){TerminalWidgets.text(g,TerminalWidgets.tr("pneuma.tablet.chat.no_players"),227,143,t.muted());return;}
        // The selected id may no longer be listed, so a placeholder contact keeps the header
        // drawable.
        Contact selectedContact=entries.stream().filter(c->c.id.equals(selected)).findFirst().orElse(new Contact(selected,"—",false));TerminalWidgets.text(g,TerminalWidgets.clip(selectedContact.name,225),223,64,t.text());TerminalWidgets.text(g,TerminalWidgets.tr(selectedContact.online?"pneuma.tablet.chat.online":"pneuma.tablet.chat.offline"),450,64,t.muted());g.m_280509_(220,79,500,80,t.line());
        UUID me=minecraft.f_91074_.m_20148_();List<TerminalMessenger.Message> log=TerminalMessenger.history().stream().filter(m->m.sender().equals(selected)&&m.recipient().equals(me)||m.recipient().equals(selected)&&m.sender().equals(me)).toList();
        // Heights include an 8 pixel gap: 125 for a photo, or lines*10+17 for text. Bubbles are
        // stacked so the last one ends at 270 when scroll is 0, and 187 pixels of content fit;
        // three one-line messages total 81, start at y 189, and leave maxScroll at 0.
        if(log.size()!=lastCount){lastCount=log.size();scroll=0;}List<List<FormattedCharSequence>> wrapped=new ArrayList<>();int total=0;for(var m:log){var lines=minecraft.f_91062_.m_92923_(Component.m_237113_(m.text()),199);wrapped.add(lines);total+=m.photo()?125:Math.max(1,lines.size())*10+17;}maxScroll=Math.max(0,total-187);scroll=Math.max(0,Math.min(maxScroll,scroll));int y=270-total+scroll;images.clear();
        // A text bubble's width is its text width plus 16, kept between 56 and 215; outgoing
        // bubbles end at 477 and incoming ones start at 245. Rows outside the clip still advance
        // y, and each bubble is two overlapping rectangles plus a 3 pixel tail.
        TerminalWidgets.clip(g,220,82,280,190);try{for(int i=0;i<log.size();i++){var m=log.get(i);var lines=wrapped.get(i);boolean out=m.sender().equals(me);int h=m.photo()?117:Math.max(1,lines.size())*10+9;int w=56;if(m.photo())w=180;else for(var line:lines)w=Math.max(w,Math.min(215,minecraft.f_91062_.m_92724_(line)+16));int x=out?477-w:245;if(y+h<82||y>=272){y+=h+8;continue;}g.m_280509_(x+3,y,x+w-3,y+h,out?t.selected():t.panel());g.m_280509_(x,y+3,x+w,y+h-3,out?t.selected():t.panel());int tail=out?x+w:x-3;g.m_280509_(tail,y+7,tail+3,y+11,out?t.selected():t.panel());PlayerAvatars.draw(g,m.sender(),out?481:223,y+2,18);if(m.photo()){TerminalPhotoStore.draw(g,m.id(),true,x+5,y+5,170,106);images.add(new PhotoHit(m.id(),x,y,w,h));}else for(int j=0;j<lines.size();j++)g.m_280649_(minecraft.f_91062_,lines.get(j),x+8,y+5+j*10,t.text(),false);y+=h+8;}}finally{TerminalWidgets.unclip(g);}
        // A null mouse is passed as -1000 so the input shows no hover; the hint text appears only
        // while the input is empty and unfocused.
        g.m_280509_(220,282,401,311,t.panel());g.m_280509_(220,310,401,311,t.line());input.m_94202_(t.text());input.m_88315_(g,mouse==null?-1000:(int)mouse[0],mouse==null?-1000:(int)mouse[1],partial);if(input.m_94155_().isEmpty()&&!input.m_93696_())TerminalWidgets.text(g,TerminalWidgets.tr("pneuma.tablet.chat.input"),223,289,t.muted());TerminalWidgets.button(g,406,286,43,"pneuma.tablet.chat.photo",mouse);TerminalWidgets.button(g,454,286,46,"pneuma.tablet.chat.send",mouse);if(!TerminalMessenger.status().isEmpty())TerminalWidgets.text(g,TerminalWidgets.clip(TerminalWidgets.tr(TerminalMessenger.status()),272),223,274,t.muted()); }

    /**
     * Checks targets in order: the enlarged view's back button, which swallows every click;
     * contact rows; the input box; photo and send buttons; then photos, only inside the message
     * area. Setting lastCount to 0 makes the next render reset the scroll for the new contact.
     */
    public boolean click(double x,double y,int button){ if(button!=0)return false; if(enlarged!=null){if(TerminalWidgets.hit(x,y,112,298,72,22)){enlarged=null;TerminalSounds.click();}return true;} List<Contact> entries=contacts();for(int i=0;i<8&&contactOffset+i<entries.size();i++)if(TerminalWidgets.hit(x,y,104,62+i*27,108,25)){selected=entries.get(contactOffset+i).id;scroll=0;lastCount=0;input.m_93692_(false);TerminalSounds.click();return true;} if(selected==null)return false;if(TerminalWidgets.hit(x,y,220,282,181,29)){input.m_93692_(true);input.m_6375_(x,y,button);return true;}input.m_93692_(false);if(TerminalWidgets.hit(x,y,406,286,43,22)){owner.pickPhoto(selected);TerminalSounds.click();return true;}if(TerminalWidgets.hit(x,y,454,286,46,22)){send();TerminalSounds.click();return true;}if(y>=82&&y<272)for(var h:images)if(TerminalWidgets.hit(x,y,h.x,h.y,h.w,h.h)){enlarged=h.id;TerminalSounds.click();return true;}return false; }
    /**
     * The input is left as is here; tick clears it after the messenger accepts the request, and a
     * null id records nothing.
     */
    private void send(){if(selected!=null){UUID id=TerminalMessenger.sendText(selected,input.m_94155_());if(id!=null){lastRequest=id;lastSent=input.m_94155_();}}}
    /**
     * Escape (256) closes an enlarged photo, and Enter or keypad Enter (257, 335) sends while the
     * input is focused.
     */
    public boolean key(int key,int scan,int modifiers){if(enlarged!=null&&key==256){enlarged=null;return true;}if(input.m_93696_()&&(key==257||key==335)){send();return true;}return input.m_93696_()&&input.m_7933_(key,scan,modifiers);}
    /**
     * Scrolling left of x 215 moves the contact list one row per notch, and the upper bound is
     * applied at the next render; otherwise the messages move 24 pixels per unit of delta. tick
     * clears the input only if it still holds the sent text, so anything typed since then is kept.
     */
    public boolean character(char character,int modifiers){return input.m_93696_()&&input.m_5534_(character,modifiers);}public boolean scroll(double x,double y,double d){if(enlarged!=null)return true;if(x<215)contactOffset=Math.max(0,contactOffset+(d>0?-1:1));else scroll=Math.max(0,Math.min(maxScroll,scroll+(int)(d*24)));return true;} public void tick(){input.m_94120_();if(lastRequest!=null&&TerminalMessenger.accepted(lastRequest)){if(input.m_94155_().equals(lastSent))input.m_94144_("");lastRequest=null;}}
}
