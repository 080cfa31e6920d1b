// Document signing page script (ESignDocumentPage). The page defines dataFields (the document's
// data fields) and signatureFieldNames before this file loads; values go back to the app through
// the "android" interface (getUpdatedValues, updateHtmlNative).

function fieldElements(name) {
    return document.getElementsByName('ESIGBEGIN|' + name + '|DATACOLLECT');
}

function fieldValue(field) {
    var elements = fieldElements(field.name);
    var value = {name: field.name, type: field.type, listBehavior: field.listBehavior};
    var selected = [];
    for (var i = 0; i < elements.length; i++) {
        var element = elements[i];
        if (element.type === 'checkbox' || element.type === 'radio') {
            if (element.checked) {
                selected.push(element.value && element.value !== 'on' ? element.value : '1');
            }
        } else if (element.tagName === 'SELECT') {
            for (var j = 0; j < element.options.length; j++) {
                if (element.options[j].selected && element.options[j].value) {
                    selected.push(element.options[j].value);
                }
            }
        } else if (element.value) {
            selected.push(element.value);
        }
    }
    if (selected.length === 0) {
        return null;
    }
    if (field.type === '1') {
        value.checkboxValue = selected[0];
    } else if (field.type === '3') {
        value.freeTextValue = selected[0];
    } else if (field.listBehavior === '1') {
        value.multiSelectValues = selected;
    } else {
        value.singleSelectValue = selected[0];
    }
    return value;
}

function setupDocument(isSigned) {
    for (var i = 0; i < dataFields.length; i++) {
        var elements = fieldElements(dataFields[i].name);
        for (var j = 0; j < elements.length; j++) {
            if (dataFields[i].defaultValue && elements[j].type !== 'checkbox' && !elements[j].value) {
                elements[j].value = dataFields[i].defaultValue;
            }
            if (dataFields[i].required === '1') {
                elements[j].className += ' required';
            }
            elements[j].disabled = isSigned;
        }
    }
}

// Reports the filled data fields; the app then checks the required ones and signs.
function getUpdatedValues() {
    var values = [];
    for (var i = 0; i < dataFields.length; i++) {
        var value = fieldValue(dataFields[i]);
        if (value !== null) {
            values.push(value);
        }
    }
    android.getUpdatedValues(JSON.stringify(values));
}

// Shows the values the patient entered again after the signed page is reloaded.
function preparePageForReview(fields) {
    for (var i = 0; i < fields.length; i++) {
        var elements = fieldElements(fields[i].name);
        for (var j = 0; j < elements.length; j++) {
            if (elements[j].type === 'checkbox') {
                elements[j].checked = !!fields[i].checkboxValue;
                elements[j].setAttribute('checked', fields[i].checkboxValue ? 'checked' : '');
            } else if (fields[i].freeTextValue) {
                elements[j].value = fields[i].freeTextValue;
                elements[j].setAttribute('value', fields[i].freeTextValue);
            } else if (fields[i].singleSelectValue) {
                elements[j].value = fields[i].singleSelectValue;
            }
        }
    }
    removeFieldset();
}

function updateSignatures() {
    var images = document.getElementsByTagName('img');
    for (var i = 0; i < images.length; i++) {
        if (images[i].id.indexOf('image-epic://esig?') === 0) {
            images[i].style.display = 'block';
        }
    }
}

function removeFieldset() {
    var required = document.getElementsByClassName('required');
    while (required.length > 0) {
        required[0].className = required[0].className.replace(' required', '');
    }
}

function scrollToSignature(name) {
    var spans = document.getElementsByTagName('span');
    for (var i = 0; i < spans.length; i++) {
        var tag = (spans[i].getAttribute('name') || '') + (spans[i].id || '');
        if (tag.toLowerCase().indexOf(name.toLowerCase()) >= 0) {
            spans[i].scrollIntoView();
            return;
        }
    }
}

// selector is "name=ESIGBEGIN|<field>|DATACOLLECT".
function scrollToElement(selector) {
    var parts = selector.split('=');
    var elements = document.getElementsByName(parts.slice(1).join('='));
    if (elements.length > 0) {
        elements[0].scrollIntoView();
        elements[0].focus();
    }
}

function getHtml(part) {
    var element = document.getElementById(part);
    return element ? element.outerHTML : '';
}
