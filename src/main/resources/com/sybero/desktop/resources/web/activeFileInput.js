// Keeps the file inputs of an upgrade page usable.
Array.prototype.forEach.call(document.querySelectorAll('input[type=file]'), function (input) {
    input.disabled = false;
});
