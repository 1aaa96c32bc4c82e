// Fills the placeholders of the policy pages; PrivacyActivity calls these once a page has loaded.
function fill(name, value) {
    var items = document.getElementsByClassName(name);
    for (var i = 0; i < items.length; i++) {
        items[i].textContent = value;
    }
}
function setCompany(name) { fill("company", name); }
function textModify(appName) { fill("app", appName); }
function setQQ(qq) { fill("qq", qq); }
function setVipContent(text) { fill("vip-content", text); }
function setqq(qq) { fill("service-qq", qq); }
