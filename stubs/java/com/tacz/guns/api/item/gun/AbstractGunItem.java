// Stand-in for TACZ 1.1.x com.tacz.guns.api.item.gun.AbstractGunItem: a gun item; gun id, ammo, dummy ammo and
// attachments live in the stack's NBT under TACZ's keys ("GunId", "GunCurrentAmmoCount", "Attachment<TYPE>", ...).
package com.tacz.guns.api.item.gun;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.item.ModernKineticGunScriptAPI;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;

import org.joml.Vector2d;

public abstract class AbstractGunItem extends Item implements IGun {
    public static final String GUN_ID_TAG = "GunId";
    public static final String GUN_CURRENT_AMMO_COUNT_TAG = "GunCurrentAmmoCount";
    public static final String GUN_ATTACHMENT_BASE = "Attachment";
    public static final String GUN_DUMMY_AMMO = "DummyAmmo";
    public static final String GUN_MAX_DUMMY_AMMO = "MaxDummyAmmo";
    public static final String GUN_ATTACHMENT_LOCK = "AttachmentLock";

    protected AbstractGunItem(Item.Properties properties) {
        super(properties);
    }

    // Fires one shot (all of its projectiles); false when a GunFireEvent listener cancelled it.
    public boolean shoot(ShooterDataHolder dataHolder, ItemStack gunItem, CommonGunIndex gunIndex, Supplier<Float> pitch,
            Supplier<Float> yaw, LivingEntity shooter, boolean consumeAmmo) {
        return new ModernKineticGunScriptAPI(shooter, dataHolder, gunItem, this, gunIndex, pitch, yaw).shootOnce(consumeAmmo);
    }

    // Turns the projectile towards pitch/yaw with a random spread of up to `inaccuracy` degrees, at `velocity` blocks per tick.
    public void doBulletSpread(ShooterDataHolder dataHolder, ItemStack gunItem, LivingEntity shooter, Projectile projectile,
            int bulletIndex, float velocity, float inaccuracy, float pitch, float yaw) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        double angle = random.nextDouble(Math.PI * 2), radius = random.nextDouble() * inaccuracy;
        Vector2d spread = new Vector2d(Math.sin(angle) * radius, Math.cos(angle) * radius);
        if (projectile instanceof EntityKineticBullet bullet) {
            bullet.shoot(pitch, yaw, velocity, spread);
        } else {
            projectile.m_37251_(shooter, pitch + (float) spread.x, yaw + (float) spread.y, 0, velocity, 0);
        }
    }

    private static CompoundTag tag(ItemStack gun) {
        return gun.m_41784_();
    }

    @Override
    public ResourceLocation getGunId(ItemStack gun) {
        ResourceLocation id = ResourceLocation.m_135820_(tag(gun).m_128461_(GUN_ID_TAG));
        return id == null ? DefaultAssets.EMPTY_ATTACHMENT_ID : id;
    }

    @Override
    public void setGunId(ItemStack gun, @Nullable ResourceLocation gunId) {
        if (gunId != null) tag(gun).m_128359_(GUN_ID_TAG, gunId.toString());
    }

    @Override
    public int getCurrentAmmoCount(ItemStack gun) {
        return tag(gun).m_128451_(GUN_CURRENT_AMMO_COUNT_TAG);
    }

    @Override
    public void setCurrentAmmoCount(ItemStack gun, int ammoCount) {
        tag(gun).m_128405_(GUN_CURRENT_AMMO_COUNT_TAG, Math.max(ammoCount, 0));
    }

    @Override
    public boolean useDummyAmmo(ItemStack gun) {
        return tag(gun).m_128441_(GUN_DUMMY_AMMO);
    }

    @Override
    public int getDummyAmmoAmount(ItemStack gun) {
        return Math.max(0, tag(gun).m_128451_(GUN_DUMMY_AMMO));
    }

    @Override
    public void addDummyAmmoAmount(ItemStack gun, int amount) {
        // Unlike TACZ, the sum is not capped at the MaxDummyAmmo value when that tag is set.
        if (useDummyAmmo(gun)) tag(gun).m_128405_(GUN_DUMMY_AMMO, Math.max(0, getDummyAmmoAmount(gun) + amount));
    }

    @Override
    public boolean hasMaxDummyAmmo(ItemStack gun) {
        return tag(gun).m_128441_(GUN_MAX_DUMMY_AMMO);
    }

    @Override
    public int getMaxDummyAmmoAmount(ItemStack gun) {
        return Math.max(0, tag(gun).m_128451_(GUN_MAX_DUMMY_AMMO));
    }

    // The rounds in the gun go back to the player as ammo items (or back into its dummy ammo).
    @Override
    public void dropAllAmmo(Player player, ItemStack gun) {
        int count = getCurrentAmmoCount(gun);
        if (count <= 0) return;
        setCurrentAmmoCount(gun, 0);
        if (useDummyAmmo(gun)) {
            addDummyAmmoAmount(gun, count);
            return;
        }
        // TACZ splits the rounds into stacks no larger than the ammo's stack size, but this stub
        // gives one stack of the full count.
        TimelessAPI.getCommonGunIndex(getGunId(gun)).ifPresent(index -> ItemHandlerHelper.giveItemToPlayer(player,
                AmmoItemBuilder.create().setId(index.getGunData().getAmmoId()).setCount(count).build()));
    }

    @Override
    public float getAimingZoom(ItemStack gun) {
        ResourceLocation scopeId = getAttachmentId(gun, AttachmentType.SCOPE);
        if (DefaultAssets.isEmptyAttachmentId(scopeId)) scopeId = getBuiltInAttachmentId(gun, AttachmentType.SCOPE);
        if (DefaultAssets.isEmptyAttachmentId(scopeId)) {
            return TimelessAPI.getGunDisplay(gun).map(GunDisplayInstance::getIronZoom).orElse(1f);
        }
        int zoomNumber = AttachmentItemDataAccessor.getZoomNumberFromTag(getAttachmentTag(gun, AttachmentType.SCOPE));
        float[] zoom = TimelessAPI.getClientAttachmentIndex(scopeId).map(ClientAttachmentIndex::getZoom).orElse(null);
        return zoom == null || zoom.length == 0 ? 1f : zoom[Math.floorMod(zoomNumber, zoom.length)];
    }

    @Override
    public ItemStack getAttachment(ItemStack gun, AttachmentType type) {
        String key = GUN_ATTACHMENT_BASE + type.name();
        return type != AttachmentType.NONE && tag(gun).m_128441_(key) ? ItemStack.m_41712_(tag(gun).m_128469_(key)) : ItemStack.f_41583_;
    }

    @Override
    @Nullable
    public CompoundTag getAttachmentTag(ItemStack gun, AttachmentType type) {
        String key = GUN_ATTACHMENT_BASE + type.name();
        if (type == AttachmentType.NONE || !tag(gun).m_128441_(key)) return null;
        CompoundTag saved = tag(gun).m_128469_(key);
        return saved.m_128441_("tag") ? saved.m_128469_("tag") : null;
    }

    @Override
    public ResourceLocation getAttachmentId(ItemStack gun, AttachmentType type) {
        CompoundTag tag = getAttachmentTag(gun, type);
        ResourceLocation id = tag == null ? null : ResourceLocation.m_135820_(tag.m_128461_(AttachmentItemDataAccessor.ATTACHMENT_ID_TAG));
        return id == null ? DefaultAssets.EMPTY_ATTACHMENT_ID : id;
    }

    @Override
    public ResourceLocation getBuiltInAttachmentId(ItemStack gun, AttachmentType type) {
        ResourceLocation id = TimelessAPI.getCommonGunIndex(getGunId(gun)).map(index -> index.getGunData().getBuiltInAttachment(type)).orElse(null);
        return id == null ? DefaultAssets.EMPTY_ATTACHMENT_ID : id;
    }

    @Override
    public void installAttachment(ItemStack gun, ItemStack attachment) {
        IAttachment iAttachment = IAttachment.getIAttachmentOrNull(attachment);
        if (iAttachment == null || !allowAttachment(gun, attachment)) return;
        ItemStack single = attachment.m_41777_();
        single.m_41764_(1);
        tag(gun).m_128365_(GUN_ATTACHMENT_BASE + iAttachment.getType(attachment).name(), single.m_41739_(new CompoundTag()));
    }

    @Override
    public void unloadAttachment(ItemStack gun, AttachmentType type) {
        if (type != AttachmentType.NONE) tag(gun).m_128473_(GUN_ATTACHMENT_BASE + type.name());
    }

    @Override
    public boolean allowAttachment(ItemStack gun, ItemStack attachment) {
        IAttachment iAttachment = IAttachment.getIAttachmentOrNull(attachment);
        return iAttachment != null && TimelessAPI.getCommonGunIndex(getGunId(gun))
                .map(index -> index.getGunData().allowAttachmentType(iAttachment.getType(attachment))).orElse(false);
    }

    @Override
    public boolean hasAttachmentLock(ItemStack gun) {
        return tag(gun).m_128471_(GUN_ATTACHMENT_LOCK);
    }
}
